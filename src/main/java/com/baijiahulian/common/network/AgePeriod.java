/*
 * Pairs a long age with a PeriodType tag, Memory or Disk.
 */
package com.baijiahulian.common.network;

public class AgePeriod {
	public long age;
	public PeriodType type;

	public AgePeriod(long age, PeriodType type) {
		this.age = age;
		this.type = type;
	}

	public enum PeriodType {
		Memory,
		Disk
	}
}
