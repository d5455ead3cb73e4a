// Stand-in for the bean marker annotation library: the annotation alone.
package com.common.annotation.bean.marker

annotation class BeanMarker
