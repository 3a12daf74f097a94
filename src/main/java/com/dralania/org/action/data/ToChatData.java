/*
 * Reads a user number from student_id and a role from role, falling back to -1 and 2 when a key is
 * missing. A Double is truncated, so 7.0 gives 7. Any other value is parsed from its string form,
 * so "42" gives 42, and a non-numeric string throws NumberFormatException.
 */
package com.dralania.org.action.data;

import java.util.Map;

public class ToChatData extends BaseActionData {
    public long userNumber = -1;
    public int userRole;

    public ToChatData(Map<Object, Object> data) {
        Object userObj = data.get("student_id");
        Object roleObj = data.get("role");
        userNumber = -1;
        userRole = 2;
        if (userObj != null) {
            if (userObj instanceof Double) {
                userNumber = ((Double) userObj).longValue();
            } else {
                userNumber = Long.valueOf(userObj.toString());
            }
        }
        if (roleObj != null) {
            if (roleObj instanceof Double) {
                userRole = ((Double) roleObj).intValue();
            } else {
                userRole = Integer.valueOf(roleObj.toString());
            }
        }
    }
}
