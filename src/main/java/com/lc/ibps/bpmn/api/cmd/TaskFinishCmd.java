package com.lc.ibps.bpmn.api.cmd;

/**
 * 任务完成命令
 */
public interface TaskFinishCmd extends ActionCmd {
}
