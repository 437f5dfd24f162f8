// Stand-in for the wtbs app's attendance-file model of an authorised file: business id and version id.
package kd.wtc.wtbs.common.model.attfileauth;

import java.io.Serializable;

public class AttFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long boid;
    private final long vid;

    public AttFile(long boid, long vid) {
        this.boid = boid;
        this.vid = vid;
    }

    public Long getBoid() {
        return boid;
    }

    public Long getVid() {
        return vid;
    }
}
