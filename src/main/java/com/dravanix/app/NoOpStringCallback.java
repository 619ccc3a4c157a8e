/*
 * StringCallback whose onResult does nothing with the message it receives.
 */
package com.dravanix.app;

/**
 * 空StringCallback实现，忽略所有回调结果。
 */
class NoOpStringCallback implements StringCallback {
    @Override
    public void onResult(String msg) {
        // 无操作：不处理回调结果
    }
}
