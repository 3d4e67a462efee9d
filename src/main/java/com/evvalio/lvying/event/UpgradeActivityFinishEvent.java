/*
 * Has no fields, so only its type carries meaning.
 */
package com.evvalio.lvying.event;

/**
 * 关闭程序页面
 */
public final class UpgradeActivityFinishEvent {

	public UpgradeActivityFinishEvent() {

	}
}
