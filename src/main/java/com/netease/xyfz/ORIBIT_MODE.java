package com.netease.xyfz;

/**
* 获取轨道任务模式：
* NORMORL: 正常
* SWICHING:切换
* APPEND: 追加
*/
enum ORIBIT_MODE {
    /**
     * The names are used exactly as spelled; renaming one changes its name() and valueOf() string.
     */
    NORMORL,
    SWICHING,
    APPEND
}
