// Stand-in for the business SDK's ad layout templates: names only, no layouts.
package com.cootek.business.func.hades

interface ITemplate

enum class BBaseTemplate : ITemplate {
    full_v7_with_large_icon
}
