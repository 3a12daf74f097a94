/*
 * All contacts at once: groups as GroupModel, and the teacher, student, organization and black
 * lists as UserModel arrays.
 */
package com.baijiahulian.hermes.engine.models;

public class MyContactsModel extends BaseResultModel {

    public Data data;

    public static class Data {
        public GroupModel[] group_list;
        public UserModel[] teacher_list;
        public UserModel[] student_list;
        public UserModel[] organization_list;
        public UserModel[] black_list;
    }
}
