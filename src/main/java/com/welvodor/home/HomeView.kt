package com.welvodor.home

/**
 * The home screen as its presenters see it: HomePresenter reports to the app.view.HomeView half
 * and DataPresenter to the app.view.HomeView2 half. HomeActivity is the only implementation.
 */
interface HomeView : app.view.HomeView, app.view.HomeView2
