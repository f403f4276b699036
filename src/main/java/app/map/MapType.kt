package app.map

class MapType
