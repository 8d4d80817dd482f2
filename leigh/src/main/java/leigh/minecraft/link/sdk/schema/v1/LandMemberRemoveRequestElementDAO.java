package leigh.minecraft.link.sdk.schema.v1;

/**
 * A removal carries the same fields as an addition.
 */
public class LandMemberRemoveRequestElementDAO extends LandMemberAddRequestElementDAO {
}
