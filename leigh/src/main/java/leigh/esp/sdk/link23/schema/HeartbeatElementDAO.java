package leigh.esp.sdk.link23.schema;

import leigh.eo.EO;

/**
 * What a stream sends while it has nothing else: {"type":"heartbeat"}.
 */
public class HeartbeatElementDAO {
    public static EO create() {
        EO heartbeat = new EO();
        heartbeat.setValue("type", "heartbeat");
        return heartbeat;
    }
}
