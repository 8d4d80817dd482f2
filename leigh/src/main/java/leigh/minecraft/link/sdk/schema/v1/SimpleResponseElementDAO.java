package leigh.minecraft.link.sdk.schema.v1;

import leigh.eo.EO;

/**
 * A reply that carries one message, under "msg".
 */
public class SimpleResponseElementDAO {
    public static EO create() {
        return new EO();
    }

    public static void setMsg(EO response, String msg) {
        response.setValue("msg", msg);
    }
}
