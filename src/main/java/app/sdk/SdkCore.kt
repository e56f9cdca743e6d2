package app.sdk

/** The SDK instance that features and hooks attach to. */
interface SdkCore
