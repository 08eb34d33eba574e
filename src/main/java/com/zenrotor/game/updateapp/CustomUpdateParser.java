/*
 * Implements the f_2 parser synchronously. isAsyncParser reports false, parseJson(String) returns
 * null for every input, and the callback form of parseJson returns without calling its callback.
 */
package com.zenrotor.game.updateapp;

import com.xuexiang.xupdate.entity.UpdateEntity;

import k4.a_2;

import n4.f_2;

/**
 * 自定义的更新解析器
 */
public class CustomUpdateParser implements f_2 {
    /**
     * 是否异步解析
     */
    @Override
    public boolean isAsyncParser() {
        return false;
    }

    /**
     * 解析json，返回更新实体类
     *
     * @param json 后台返回的json
     */
    @Override
    public UpdateEntity parseJson(String json) throws Exception {
        return null;
    }

    /**
     * 异步解析json，当前为空实现
     */
    @Override
    public void parseJson(String response, a_2 callback) throws Exception {
    }
}
