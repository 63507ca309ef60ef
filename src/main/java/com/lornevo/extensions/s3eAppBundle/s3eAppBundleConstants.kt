/*
 * Log tag and numeric codes shared across the package: response types sent to
 * native_onResponseCallback, and the request code that identifies the confirmation dialog's
 * result.
 */
package com.lornevo.extensions.s3eAppBundle

internal const val LOG_TAG = "s3eAppBundle"

internal const val APP_BUNDLE_RESPONSE_USER_CONFIRM_CANCELED = 4
internal const val APP_BUNDLE_RESPONSE_DOWNLOAD_ERROR_NETWORK_ERROR = 2
internal const val APP_BUNDLE_RESPONSE_DOWNLOAD_ERROR_INSUFFICIENT_STORAGE = 3
internal const val APP_BUNDLE_RESPONSE_DOWNLOAD_ERROR_UNKNOWN = 1

internal const val APP_BUNDLE_RESPONSE_INSTALLING = 5

internal const val CONFIRMATION_REQUEST_CODE = 45000
