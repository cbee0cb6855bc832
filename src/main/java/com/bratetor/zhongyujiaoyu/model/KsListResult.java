/*
 * Gson target for the department list; KsListStore saves its result.
 */
package com.bratetor.zhongyujiaoyu.model;

import java.util.List;

/**
 * 科室分类列表
 */
public class KsListResult {
    private int resultcode;
    private List<DocListInfo> result;

    public int getResultcode() {
        return resultcode;
    }

    public List<DocListInfo> getResult() {
        return result;
    }
}
