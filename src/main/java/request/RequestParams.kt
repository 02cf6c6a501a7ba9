package request

import com.google.gson.JsonObject

/**
 * The JSON parameters of one tracking-server request ("params" of an svc call).
 */
class RequestParams(val json: JsonObject = JsonObject())
