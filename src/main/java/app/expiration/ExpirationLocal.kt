package app.expiration

/**
 * The locally kept account expiry state.
 */
interface ExpirationLocal
