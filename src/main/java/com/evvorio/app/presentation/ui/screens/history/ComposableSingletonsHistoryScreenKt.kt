package com.evvorio.app.presentation.ui.screens.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$HistoryScreenKt` {
    /**
     * Each key must equal the traceEventStart key inside the wrapped object; tracked is false.
     */
    internal var lambda_1: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-2094037145, false, HistoryLoadingItem1) as Function3<LazyItemScope, Composer, Int, Unit>
    internal var lambda_2: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(855247824, false, HistoryEndItem1) as Function3<LazyItemScope, Composer, Int, Unit>
    internal var lambda_3: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-598138866, false, HistoryEmptyItem1) as Function3<LazyItemScope, Composer, Int, Unit>
    internal var lambda_4: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-1331426210, false, HistoryLoadingItem2) as Function3<LazyItemScope, Composer, Int, Unit>
    internal var lambda_5: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-1746986361, false, HistoryEndItem2) as Function3<LazyItemScope, Composer, Int, Unit>
    internal var lambda_6: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(1707743045, false, HistoryEmptyItem2) as Function3<LazyItemScope, Composer, Int, Unit>
}
