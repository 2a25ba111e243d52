package com.mivitra.taxidriver.client.core.model.book;

import java.io.Serializable;

/**
 * One chat message of a booking. status: 0 failed, 1 delivered, 2 sending. A status update is
 * posted as a Message with only the ids set, so two messages are equal when their ids are.
 */
public class Message implements Serializable {
    private String bookId;
    private String id;
    private boolean sender;
    private String message;
    private String time;
    private int status;

    public Message(String bookId, String id, boolean sender, String message, String time, int status) {
        this.bookId = bookId;
        this.id = id;
        this.sender = sender;
        this.message = message;
        this.time = time;
        this.status = status;
    }

    public String getBookId() {
        return bookId;
    }

    public String getId() {
        return id;
    }

    public boolean isSender() {
        return sender;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Message)) return false;
        Message other = (Message) o;
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
