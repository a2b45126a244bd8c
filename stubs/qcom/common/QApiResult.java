package qcom.common;

import qcom.zhouyou.http.model.ApiResult;

/** Stand-in for the common SDK's response envelope: the HTTP client's envelope as the SDK's servers send it. */
public class QApiResult<T> extends ApiResult<T> {
}
