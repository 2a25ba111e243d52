package com.mivitra.taxidriver.client.core.model;

import java.io.Serializable;

/**
 * A taxi queue the driver can stand in, from the "getListQueue" reply.
 */
public class QueueModel implements Serializable {
    private String _id;
    private String name;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }
}
