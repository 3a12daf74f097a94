/*
 * Empty base type for the item arrays that the list result models return from getList.
 */
package com.dralania.common.api.model;

public class BaseListResultDataModel {

}
