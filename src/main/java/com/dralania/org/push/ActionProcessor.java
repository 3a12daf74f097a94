/*
 * Pairs an integer priority with a callback that takes a parsed action result and returns a
 * boolean.
 */
package com.dralania.org.push;

import com.dralania.org.action.ActionUtils;

public class ActionProcessor {

    public int priority;

    public IActionProcess processor;

    public ActionProcessor(int pri, IActionProcess processor) {
        this.priority = pri;
        this.processor = processor;
    }

    public interface IActionProcess {
        boolean doAction(ActionUtils.ParseResult parseResult);
    }
}
