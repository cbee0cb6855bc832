/*
 * Carries the full list of service packages.
 */
package com.bratetor.zhongyujiaoyu.model;

import java.util.List;

/**
 * 所有套餐及价格
 */
public class PriceListResult {
    private List<PriceResult> result;

    public List<PriceResult> getResult() {
        return result;
    }
}
