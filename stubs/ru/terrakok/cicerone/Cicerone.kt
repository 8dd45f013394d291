// Stand-in: the app's Cicerone 5 names (ru.terrakok.cicerone), which the registry does not serve,
// handed on to the served com.github.terrakok:cicerone:7.1.
package ru.terrakok.cicerone

typealias Router = com.github.terrakok.cicerone.Router

typealias NavigatorHolder = com.github.terrakok.cicerone.NavigatorHolder
