/*
 * Response model for a login reply whose payload sits under result: chat account credentials, an
 * auth token and the person id.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class OldLoginModel extends BaseResultModel
{
    public static class EaseMob
    {
        public String easemob_username;
        public String easemob_password;
    }

    public static class Person
    {
        public String id;
    }

    public static class Result
    {
        public EaseMob easemob;
        public String auth_token;
        public Person person;
    }

    public Result result;

    /**
     * Returns the result field, which stays null until it is populated.
     */
    @Override
    public Object getResult()
    {
        return result;
    }
}
