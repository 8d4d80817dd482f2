package leigh.esp.sdk.service.schema.v1;

import leigh.eo.EO;

/**
 * A micro-service's settings: the Kabe server's URL and the name (srcUri) the service registers under.
 */
public class MicroServiceCfgElementDAO {
    public static String getKabeUrl(EO cfg) {
        return cfg.getValueString("kabeUrl");
    }

    public static String getSrcUri(EO cfg) {
        return cfg.getValueString("srcUri");
    }
}
