package com.pelvano.api;

import com.pelvano.libs.business.models.ExpressionInfo;

import java.util.List;
import java.util.Map;

/**
 * Typed calls of the student API.
 */
public interface ApiService {

    /**
     * 获取课堂表情列表（currentVersion: 本地表情版本）
     */
    void getExpressions(Map<String, ?> params, ApiCallback<List<ExpressionInfo>> callback);
}
