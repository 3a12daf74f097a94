/*
 * Response whose whole payload is one flag; getResult boxes isSuccess and narrows the return type
 * to Boolean.
 */
package com.dralania.common.api.model.ext;

import com.dralania.common.api.model.BaseResultModel;

public class BooleanResultModel extends BaseResultModel {
	public boolean isSuccess;

	@Override
	public Boolean getResult() {
		return isSuccess;
	}
}
