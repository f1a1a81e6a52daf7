package contract

/**
 * The view a premium service screen gives its presenter (app.presenter9.RestPresenter), which
 * calls nothing on it.
 */
interface CommentView
