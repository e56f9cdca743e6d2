package com.dordavel.channel.plugin.android.model.entity

/** Media that the lounge can show (Instagram). */
interface LoungeMedia
