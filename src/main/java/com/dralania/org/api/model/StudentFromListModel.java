/*
 * Serializable paged response model: getResult returns the private data field, a Result holding a
 * list of StudentFromModel entries plus has_more and next_page ints, and the outer model carries
 * its own message string beside data.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

import java.io.Serializable;
import java.util.List;

public class StudentFromListModel extends BaseResultModel implements Serializable{

    public static final String CACHE_KEY = "student_from_list";


    /**
     * list : [{"source_name":"渠道 1","source_type":""}]
     * has_more : 0
     * next_page : 0
     */
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    private Result data;

    @Override
    public Result getResult(){
        return data;
    }
    public void setResult(Result result){
        this.data = result;
    }

    public static class Result implements Serializable{
        /**
         * source_name : 渠道 1
         * source_type :
         */

        public List<StudentFromModel> list;
        /**
         * An int rather than a boolean; the sample above shows 0, and any meaning for non-zero
         * values is left to the caller.
         */
        private int has_more;
        /**
         * Page number for the next request, 0 in the sample; this class does not check it.
         */
        private int next_page;

        public List<StudentFromModel> getList() {
            return list;
        }

        public void setList(List<StudentFromModel> list) {
            this.list = list;
        }

        public int getHas_more() {
            return has_more;
        }

        public void setHas_more(int has_more) {
            this.has_more = has_more;
        }

        public int getNext_page() {
            return next_page;
        }

        public void setNext_page(int next_page) {
            this.next_page = next_page;
        }
    }


}
