package com.baijiahulian.common.gps;

public final class R {
}
