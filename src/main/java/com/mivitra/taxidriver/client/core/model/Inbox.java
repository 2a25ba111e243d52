package com.mivitra.taxidriver.client.core.model;

import java.io.Serializable;

/**
 * One inbox message; content is HTML. Two items are equal when their ids are, so a copy (from a
 * notification or saved state) finds its row in the list.
 */
public class Inbox implements Serializable {
    private String _id;
    private String subject;
    private String content;
    private boolean read;
    private String createdDate;

    public String get_id() {
        return _id;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Inbox)) return false;
        Inbox other = (Inbox) o;
        return _id != null && _id.equals(other._id);
    }

    @Override
    public int hashCode() {
        return _id != null ? _id.hashCode() : 0;
    }
}
