/*
 * One level of subjects: getResult gives Result, whose getSubList returns the Subject entries,
 * each with an int id and a name.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

import java.util.List;

/**
 * Subjects (institution categories) of one level.
 */
public class SubjectListModel extends BaseResultModel {

    private Result data;

    @Override
    public Result getResult() {
        return data;
    }

    public static class Result {
        private List<Subject> list;

        /**
         * Returns the list field as stored, so it is null when the reply has no list.
         */
        public List<Subject> getSubList() {
            return list;
        }
    }

    public static class Subject {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
