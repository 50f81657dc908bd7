package app.tracker

/** Present in the controls when check-ins are allowed. */
class CheckinControl : ClassBasedEquals()
