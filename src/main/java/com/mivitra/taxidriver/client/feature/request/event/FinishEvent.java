/*
 * Event object carrying a list of classes; it only stores the list it is given and returns it.
 */
package com.mivitra.taxidriver.client.feature.request.event;

import java.util.List;

public class FinishEvent {

    List<? extends Class> classList;

    public FinishEvent(List<? extends Class> classList) {
        this.classList = classList;
    }



    public List<? extends Class> getClassList() {
        return classList;
    }
}
