// Stand-in for the SDK kit's shared JSON format.
package com.taptap.sdk.kit.internal.json

import kotlinx.serialization.json.Json

object TapJson {
    val json: Json = Json
}
