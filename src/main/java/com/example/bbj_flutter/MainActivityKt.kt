package com.example.bbj_flutter

/**
 * The same key is read both as an intent extra and as a URI query parameter.
 */
const val EXTRA_KEY_BASE_MAIN_ACTION = "action"
/**
 * This extra holds a Uri and is consulted only without intent data.
 */
const val EXTRA_SCHEME_URI = "scheme_uri"
