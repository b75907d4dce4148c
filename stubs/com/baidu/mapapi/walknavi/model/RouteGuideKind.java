package com.baidu.mapapi.walknavi.model;

/** Stand-in for Baidu's walking navigation SDK: the kinds of turn that a route guides. */
public enum RouteGuideKind {
    FrontStraight, LeftTurn, RightTurn, BackTurn
}
