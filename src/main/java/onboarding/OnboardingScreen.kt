/*
 * Shows a paged onboarding flow in which a horizontal pager renders one page per
 * OnboardingPageData entry, above a dot indicator and a description for the current page, with a
 * bottom bar of skip, next and start buttons. A single pager state drives everything: the bottom
 * bar, the dots and the description all read its currentPage, and the next button moves it with an
 * animated scroll. What happens when the user skips or finishes is left to the caller through
 * three callbacks that each receive a page index. Each page shows a title and either a looping
 * Lottie animation or a static drawable whose height depends on the screen height.
 */
package onboarding

import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition

import components.VerticalSpacer

import ch.twotrack.twotrackgpstracking.R
import kotlinx.coroutines.launch

import theme.AppTheme
import theme.cornerRadius
import theme.fontSizeBody
import theme.fontSizeTitle
import theme.paddingMedium
import theme.paddingSmall
import theme.spaceMedium

/**
 * Hosts the pager and its controls. The page count is read from onboardingContent, so the pager
 * always has one page per entry. The description text indexes the list with currentPage, so the
 * list needs at least one entry.
 */
@Composable
fun OnboardingScreen(
    onboardingContent: List<OnboardingPageData>,
    onSkipAll: (pageIndex: Int) -> Unit,
    onNextPage: (pageIndex: Int) -> Unit,
    onStartWork: (pageIndex: Int) -> Unit
) {
    val scaffoldState = rememberScaffoldState()
    // The page count is passed as a lambda, so the pager asks for the list size whenever it needs
    // it.
    val pagerState = rememberPagerState(pageCount = { onboardingContent.size })
    // The button click handlers are not composable, so the animated scroll must run as a coroutine
    // in this scope, which is tied to the composition.
    val coroutineScope = rememberCoroutineScope()
    Scaffold(
        scaffoldState = scaffoldState,
        backgroundColor = AppTheme.colors.backgroundPrimary,
        bottomBar = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp),
                contentAlignment = Alignment.Center
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = paddingMedium,
                            end = paddingMedium
                        )
                ) {
                    // Reports the page the user was on when skipping, so the caller can tell how
                    // far the user got.
                    TextButton(
                        modifier = Modifier
                            .height(32.dp),
                        onClick = { onSkipAll(pagerState.currentPage) }
                    ) {
                        Text(text = stringResource(R.string.skip_all))
                    }
                    // The weighted spacer takes up the free width, which pushes the skip button to
                    // the start of the row and the next or start button to the end.
                    Spacer(
                        modifier = Modifier
                            .weight(1f)
                    )
                    // On every page except the last the button says next. On the last page it
                    // becomes the start button. For three pages lastIndex is 2, so pages 0 and 1
                    // show next and page 2 shows start.
                    if (pagerState.currentPage != onboardingContent.lastIndex) {
                        // onNextPage is called before the scroll starts with the index of the page
                        // being moved to. On page 0 it receives 1, then the pager animates to page
                        // 1.
                        Button(
                            modifier = Modifier
                                .height(32.dp),
                            shape = RoundedCornerShape(cornerRadius),
                            contentPadding = PaddingValues(
                                start = paddingMedium,
                                end = paddingMedium
                            ),
                            onClick = {
                                onNextPage(pagerState.currentPage + 1)
                                coroutineScope.launch {
                                    // currentPage is read when the coroutine starts, before the
                                    // scroll has moved the pager, so the target is still one past
                                    // the page that was clicked.
                                    pagerState.animateScrollToPage(
                                        page = pagerState.currentPage + 1,
                                        animationSpec = tween(
                                            durationMillis = 300,
                                            easing = FastOutLinearInEasing
                                        ),
                                        pageOffsetFraction = 0f
                                    )
                                }
                            }
                        ) {
                            Text(text = stringResource(R.string.next_screen))
                        }
                    } else {
                        // Like the next button, this passes one more than the current index, so on
                        // the last of three pages onStartWork receives 3.
                        Button(
                            modifier = Modifier
                                .height(32.dp),
                            shape = RoundedCornerShape(cornerRadius),
                            contentPadding = PaddingValues(
                                start = paddingMedium,
                                end = paddingMedium
                            ),
                            onClick = { onStartWork(pagerState.currentPage + 1) }
                        ) {
                            Text(text = stringResource(R.string.start_work))
                        }
                    }
                }
            }
        },
        content = { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(paddingMedium)
                    .verticalScroll(
                        state = rememberScrollState(),
                        enabled = true
                    )
            ) {
                // Keeps the pager content below the status bar by adding a spacer as tall as the
                // status bar inset.
                Spacer(modifier = Modifier.windowInsetsTopHeight(WindowInsets.statusBars))
                // Each page is composed from its list entry by index, and swiping also changes
                // currentPage, which the bottom bar and the dots react to.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxWidth()
                ) { pageIndex ->
                    OnboardingPage(onboardingContent[pageIndex])
                }
                VerticalSpacer(height = spaceMedium)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center
                ) {
                    // Draws one 9dp dot per page. The current page gets a white dot with a 2dp
                    // primary-coloured ring, and every other page gets a filled primary-coloured
                    // dot of the same size.
                    repeat(pagerState.pageCount) { index ->
                        Box(
                            modifier = Modifier
                                .padding(horizontal = paddingSmall),
                            contentAlignment = Alignment.Center
                        ) {
                            if (pagerState.currentPage == index) {
                                Box(
                                    modifier = Modifier
                                        .size(9.dp)
                                        .border(
                                            width = 2.dp,
                                            color = AppTheme.colors.mainPrimary,
                                            shape = CircleShape
                                        )
                                        .background(
                                            color = Color.White,
                                            shape = CircleShape
                                        ),
                                )
                            } else {
                                Box(
                                    modifier = Modifier
                                        .size(9.dp)
                                        .background(
                                            color = AppTheme.colors.mainPrimary,
                                            shape = CircleShape
                                        )
                                )
                            }
                        }
                    }
                }
                VerticalSpacer(height = spaceMedium)
                // This description sits outside the pager, so it does not slide with the page. It
                // switches to the next entry's stringRes as soon as currentPage changes.
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            top = 12.dp,
                            start = 8.dp,
                            bottom = 12.dp,
                            end = 8.dp
                        ),
                    text = stringResource(id = onboardingContent[pagerState.currentPage].stringRes),
                    color = AppTheme.colors.textPrimary,
                    fontSize = fontSizeBody,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 20.sp
                )
            }
        }
    )
}

/**
 * Lays out a single pager page: its centred title, a spacer, then its image or animation.
 */
@Composable
private fun OnboardingPage(
    page: OnboardingPageData,
    modifier: Modifier = Modifier
) {
    // The screen height comes from the current configuration in dp and is compared below to choose
    // the image height.
    val screenHeight = LocalConfiguration.current.screenHeightDp.dp
    Column(
        modifier = modifier
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = 12.dp,
                        bottom = 12.dp
                    ),
                text = stringResource(id = page.text),
                color = AppTheme.colors.textPrimary,
                fontSize = fontSizeTitle,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                lineHeight = 24.sp
            )
        }
        VerticalSpacer(height = spaceMedium)

        Box(
            modifier = Modifier
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {

            // The image box is always 360dp wide. Its height is 300dp on screens shorter than
            // 600dp and 420dp otherwise, so a 560dp-tall screen gets 300dp and a 640dp-tall screen
            // gets 420dp.
            val imageModifier = Modifier
                .width(360.dp)
                .height(if (screenHeight < 600.dp) 300.dp else 420.dp)

            // Chooses the view from the image's subtype: an animation resource goes to the Lottie
            // view, a picture goes to a plain Image, and any other value leaves the box empty.
            when (page.image) {
                is OnboardingImage.AnimationImage -> {
                    OnboardingAnimationView(
                        modifier = imageModifier,
                        rawRes = page.image.rawRes
                    )
                }
                is OnboardingImage.PictureImage -> {
                    OnboardingImageView(
                        modifier = imageModifier,
                        imageRes = page.image.imageRes
                    )
                }
                else -> Unit
            }
        }
    }
}

/**
 * Plays a Lottie animation loaded from a raw resource and loops it with no end.
 */
@Composable
fun OnboardingAnimationView(
    modifier: Modifier,
    @RawRes rawRes: Int
) {
    val lottieSpec = LottieCompositionSpec.RawRes(rawRes)
    // The composition loads in the background and is null until it is ready, so nothing is drawn
    // before the first frame is available.
    val lottieComposition by rememberLottieComposition(lottieSpec)
    LottieAnimation(
        composition = lottieComposition,
        modifier = modifier,
        iterations = LottieConstants.IterateForever
    )
}

/**
 * Draws a drawable resource in the given size. The null content description marks the image as
 * decorative, so accessibility services skip it.
 */
@Composable
fun OnboardingImageView(
    modifier: Modifier,
    @DrawableRes imageRes: Int
) {
    Image(
        painter = painterResource(id = imageRes),
        contentDescription = null,
        modifier = modifier
    )
}
