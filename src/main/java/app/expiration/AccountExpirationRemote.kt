/*
 * Posts the account-data request as a form and maps three integers from the JSON reply into
 * ExpirationData, checking for errors first.
 */
package app.expiration

import api.ApiBase
import api.HttpClient
import api.ResponseErrors
import com.jalberix.bravaro.data.repository.expiration.ExpirationData
import com.jalberix.bravaro.remote.parser.parseJson
import ui.RemoteException
import ui.UrlHelper

/**
 * The account's expiry from account/get_account_data: {flags, daysCounter, minDaysCounter}.
 */
class AccountExpirationRemote(private val client: HttpClient, private val urlHelper: UrlHelper) : ApiBase(), ExpirationRemote {

    override fun fetchExpiration(sid: String): ExpirationData {
        val form = HttpClient.FormBuilder().add("svc", "account/get_account_data").add("params", "{}").add("sid", sid)
        // The form goes to the ajax endpoint under the base URL from urlHelper.
        val response = client.post(urlHelper.baseUrl() + "/bravaro/ajax.html", form)
        response.checkSuccess()
        val json = response.body?.let { parseJson(it) }
        // A server-reported error becomes a RemoteException with its code and reason before any
        // field is read.
        ResponseErrors.findError(json)?.let { throw RemoteException(it.code, it.reason) }
        val data = json!!.asJsonObject
        return ExpirationData(data.get("flags").asInt, data.get("daysCounter").asInt, data.get("minDaysCounter").asInt)
    }
}
