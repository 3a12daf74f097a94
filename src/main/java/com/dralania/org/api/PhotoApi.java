/*
 * Manages the photo list: fetching it, and saving, reordering or deleting photos by id. The three
 * write methods each join the ids into one comma-separated string and post it with the caller's
 * token. Saving uses the storageIds key and parses SavePhotoModel, while sort and delete use the
 * ids key and parse BooleanResultModel.
 */
package com.dralania.org.api;

import android.content.Context;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.api.model.MyPhotoModel;
import com.dralania.org.api.model.SavePhotoModel;

import java.util.List;

public class PhotoApi {
    public static void getPhotoList(Context mContext, String token, IHttpResponse<MyPhotoModel> listener) {
        ApiUtils.doPost(mContext, Constants.GET_PHOTO_LIST, token, null, MyPhotoModel.class, listener);
    }

    public static void savePhotoList(Context mContext, List<Long> ids, String token, IHttpResponse<SavePhotoModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        StringBuilder sb = new StringBuilder();
        // A null list still sends the key, with an empty string as its value.
        if (ids != null) {
            int size = ids.size();
            for (int i = 0; i < size; i++) {
                Long id = ids.get(i);
                // Null entries are skipped, and a comma follows each kept id that is not at the
                // last index: [5, null, 9] gives "5,9", as does [5, 9].
                if (id != null) {
                    sb.append(id);
                    if (i != size - 1) {
                        sb.append(",");
                    }
                }
            }
        }
        // The joined string is the only parameter sent.
        params.put("storageIds", sb.toString());
        ApiUtils.doPost(mContext, Constants.SAVE_PHOTO_LIST, token, params, SavePhotoModel.class, listener);
    }

    public static void sortPhotoList(Context mContext, List<Long> ids, String token, IHttpResponse<BooleanResultModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            int size = ids.size();
            // Same joining as savePhotoList. The list order is the order sent, and it is the only
            // ordering the sort request carries.
            for (int i = 0; i < size; i++) {
                Long id = ids.get(i);
                if (id != null) {
                    sb.append(id);
                    if (i != size - 1) {
                        sb.append(",");
                    }
                }
            }
        }
        params.put("ids", sb.toString());
        ApiUtils.doPost(mContext, Constants.SORT_PHOTO_LIST, token, params, BooleanResultModel.class, listener);
    }

    public static void deletePhotoList(Context mContext, List<Long> ids, String token, IHttpResponse<BooleanResultModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            int size = ids.size();
            // Same joining again; deleting [12] sends "12".
            for (int i = 0; i < size; i++) {
                Long id = ids.get(i);
                if (id != null) {
                    sb.append(id);
                    if (i != size - 1) {
                        sb.append(",");
                    }
                }
            }
        }
        params.put("ids", sb.toString());
        ApiUtils.doPost(mContext, Constants.DELETE_PHOTO_LIST, token, params, BooleanResultModel.class, listener);
    }
}
