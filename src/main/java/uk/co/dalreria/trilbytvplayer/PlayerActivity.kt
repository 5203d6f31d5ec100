package uk.co.dalreria.trilbytvplayer

import unnamed.BaseActivity

class PlayerActivity : BaseActivity()
