package app.tracker

/** Present in the controls when the chat is allowed. */
class FeatureBlockedPredicate : ClassBasedEquals()
