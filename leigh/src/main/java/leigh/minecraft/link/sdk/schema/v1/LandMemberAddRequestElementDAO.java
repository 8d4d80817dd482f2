package leigh.minecraft.link.sdk.schema.v1;

import java.util.UUID;

import leigh.eo.EO;

/**
 * A lot owner's request about a member: "src" is the owner's UUID, "player" the member's name, "lot" the lot.
 */
public class LandMemberAddRequestElementDAO {
    public static UUID getSrc(EO request) {
        return request.getValueUUID("src");
    }

    public static String getPlayer(EO request) {
        return request.getValueString("player");
    }

    public static String getLot(EO request) {
        return request.getValueString("lot");
    }
}
