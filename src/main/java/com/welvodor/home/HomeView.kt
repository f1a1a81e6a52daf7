package com.welvodor.home

/**
 * The home screen as its presenter sees it. HomeActivity is the only implementation; the calls of
 * the full home screen are added with it.
 */
interface HomeView
