package com.lornevo.extensions.s3eAppBundle

private const val LOG_TAG = "s3eAppBundle"

private const val APP_BUNDLE_RESPONSE_USER_CONFIRM_CANCELED = 4
private const val APP_BUNDLE_RESPONSE_DOWNLOAD_ERROR_NETWORK_ERROR = 2
private const val APP_BUNDLE_RESPONSE_DOWNLOAD_ERROR_INSUFFICIENT_STORAGE = 3
private const val APP_BUNDLE_RESPONSE_DOWNLOAD_ERROR_UNKNOWN = 1

private const val APP_BUNDLE_RESPONSE_INSTALLING = 5

private const val CONFIRMATION_REQUEST_CODE = 45000
