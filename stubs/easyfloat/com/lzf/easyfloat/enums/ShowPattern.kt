// Small replacement for the EasyFloat library (com.lzf.easyfloat), written for this project
// because no registry serves it.
package com.lzf.easyfloat.enums

/** When a float is shown; ALL_TIME (always, over any app) is the only one used and the only behaviour. */
enum class ShowPattern { ALL_TIME }
