/*
 * Holds a list of Conversation objects in a field that starts null, not as an empty list.
 */
package com.dralania.org.event;

import com.baijiahulian.hermes.dao.Conversation;

import java.util.List;

public class IMConversationChangedEvent {
    public List<Conversation> changedList;

    public IMConversationChangedEvent() {
    }
}
