// Stand-in for CarouselView's com.synnapps.carouselview.ImageListener: fills the ImageView of each page.
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
