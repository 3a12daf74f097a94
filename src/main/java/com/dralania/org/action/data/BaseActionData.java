/*
 * Empty base type that each action parameter class extends.
 */
package com.dralania.org.action.data;

public abstract class BaseActionData {
}
