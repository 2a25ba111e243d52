/*
 * Event wrapping a Book with an int flag whose constants run from -1 to 4.
 */
package com.mivitra.taxidriver.client.feature.pickup.event;

import com.mivitra.taxidriver.client.core.model.book.Book;

public class UpdateBookEvent {

    public static final int CANCELED = -1;
    public static final int CONTINUE = 0;
    public static final int ACCEPTED = 2;
    public static final int ASSIGN_OTHER = 3;
    public static final int EDIT_NOTE = 4;

    /**
     * Stays CANCELED (-1) until setIsContinue is called, because the constructor does not set it.
     */
    private int continueFlag = CANCELED;
    private Book book;

    public UpdateBookEvent(Book book) {
        this.book = book;
    }

    /**
     * Returns the int flag despite the boolean-style name, so compare it against the constants.
     */
    public int isContinue() {
        return continueFlag;
    }

    public void setIsContinue(int continueFlag) {
        this.continueFlag = continueFlag;
    }

    public Book getBook() {
        return book;
    }
}
