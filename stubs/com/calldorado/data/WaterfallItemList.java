// Stand-in for the caller-ID SDK's missing com.calldorado.data.WaterfallItemList: a zone's
// providers in the order they are tried.
package com.calldorado.data;

import java.util.ArrayList;

public class WaterfallItemList extends ArrayList<WaterfallItem> {
}
