/*
 * Carries a server response describing an organization's profile: the data payload groups one
 * small holder per profile item (logo, short name, subject, address, summery text, album and
 * audio), and getResult hands that payload back as the response's result.
 */
package com.dralania.org.activity.orgmanager.model;

import com.dralania.common.api.model.BaseResultModel;

import java.io.Serializable;

public class OrgManagerModel extends BaseResultModel implements Serializable {

    public DataModel data;

    /**
     * Returns the data holder typed as Object, so callers cast it back to DataModel before reading
     * its parts.
     */
    public Object getResult() {
        return data;
    }

    public static class DataModel {

        public LogoModel logo;

        public NameModel name;

        public SubjectModel subject;

        public AddressModel address;

        public SummeryModel summery;

        public AlbumModel album;

        public AudioModel audio;

        public static class LogoModel {

            public String url;
            public int id;
            public int status;
            public String reason;

        }

        public static class NameModel {

            public int id;
            public int status;
            public String shortName;

            //备注信息
            public String reason;

        }

        public static class SubjectModel {

            public String subjectName;
            public String subjectId;

        }

        public static class AddressModel {

            public String address;

            /**
             * Coordinates are held as strings, so callers parse them before any numeric use.
             */
            public String latitude;

            public String longitude;

        }

        public static class SummeryModel {

            public String content;

            public int id;

            public int status;

            public String reason;
        }

        public static class AlbumModel {

            public int num;

        }

        public static class AudioModel {
            public int isHave;
        }
    }

}
