package com.ralvivan.support.porting;

/**
 * MSM7627 平台（ST306B、ST307）：无管脚表，全部取AbstractSystemControl的缺省行为。
 */
class SystemCtlMSM7627 extends AbstractSystemControl {

	/*package*/
	SystemCtlMSM7627() {
	}
}
