/*
 * Stand-in for the outside platform: an import (promotion) operation as the platform's promotion tool hands it to
 * the dashboard's metadata plug-in. The web programs run no promotion; PromotionExample implements it, run by hand.
 */
package com.ralnoro.metadata.promotion;

import com.ralnoro.services.information.metadata.PathUrl;

public interface ImportOperationInterface
{
    Object getPromotionItem(PathUrl pathUrl);

    Object getPromotionItem(PathUrl pathUrl, boolean implied);
}
